// Stand-in for FML's FMLClientSetupEvent: posted on each mod bus when the client part is loaded.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
